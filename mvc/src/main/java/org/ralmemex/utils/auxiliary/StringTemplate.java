/*
 * Fills placeholders in a text. The regex's first group names each variable, getVariables lists
 * the distinct names in order of first appearance, setVariable records values, and getParseResult
 * rebuilds the text from them. With the ${...} pattern, "Hi ${name} ${x}" where name is Bob
 * becomes "Hi Bob ${x}".
 */
package org.ralmemex.utils.auxiliary;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串模板：正则的第一个分组为变量，例如 "\\$\\{([^\\}]*)\\}" 中 ${name} 的变量为 name。
 * 设置了值的变量在结果中被替换为该值（null 为空串），未设置的保持原样
 */
public class StringTemplate {

    private final String text;

    private final Pattern pattern;

    private final Map<String, String> values = new HashMap<>();

    public StringTemplate(String text, String regex) {
        this.text = text;
        // The regex needs at least one capturing group, or group(1) in both methods throws
        // IndexOutOfBoundsException on the first match.
        this.pattern = Pattern.compile(regex);
    }

    /**
     * @return 文本中出现的变量，按出现顺序且不重复
     */
    public String[] getVariables() {
        Set<String> variables = new LinkedHashSet<>();
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            variables.add(matcher.group(1));
        }
        return variables.toArray(new String[0]);
    }

    public void setVariable(String variable, String value) {
        // Setting the same variable twice keeps the last value.
        values.put(variable, value);
    }

    /**
     * @return 替换变量后的文本
     */
    public String getParseResult() {
        Matcher matcher = pattern.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String variable = matcher.group(1);
            // containsKey separates a variable set to null, which defaultString turns into an
            // empty string, from one never set, which keeps its whole match such as ${x}.
            String replacement = values.containsKey(variable) ? StringUtils.defaultString(values.get(variable)) : matcher.group();
            // quoteReplacement keeps $ and \ in a value from being read as group references, so a
            // value such as $5 is inserted literally.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last match, or the whole text when nothing matched.
        matcher.appendTail(result);
        return result.toString();
    }
}
