/*
 * Kinds of source a wrapper can hold; NONE means none set.
 */
package com.mivorio.dev2392.app217365;

public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
