/*
 * Read-only resource abstraction exposing only an input stream that may fail with IOException.
 */
package org.ralmemex.aop.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * 资源
 */
public interface Resource {

    InputStream getInputStream() throws IOException;
}
