package org.ralmemex.utils.auxiliary;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 流工具
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * 按字符集读取流的全部内容
     *
     * @param inputStream 输入流，不关闭
     * @param charsetName 字符集名称
     * @return 内容
     * @throws IOException 读取失败
     */
    public static String inputStream2String(InputStream inputStream, String charsetName) throws IOException {
        return org.springframework.util.StreamUtils.copyToString(inputStream, Charset.forName(charsetName));
    }
}
