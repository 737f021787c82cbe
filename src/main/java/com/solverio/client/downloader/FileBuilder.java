/*
 * Base class for site-specific builders. A caller runs process(), which does the fetching and
 * parsing, and then reads the result from getFile(). matchGroup is a shared regex helper.
 */
package com.solverio.client.downloader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FileBuilder {

    public abstract MyFile getFile();

    public abstract void process();

    /**
     * Returns the given group of the first match of pattern in data, or "" when nothing matches.
     */
    public String matchGroup(String pattern, String data, int group) {
        Matcher matcher = Pattern.compile(pattern).matcher(data);
        return matcher.find() ? matcher.group(group) : "";
    }
}
