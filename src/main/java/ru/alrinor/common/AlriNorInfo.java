/*
 * Shared constants for the plugin display name and the command name.
 */
package ru.alrinor.common;

public final class AlriNorInfo {

    public static final String NAME = "AlriNor";
    public static final String COMMAND = "AlriNor";

    private AlriNorInfo() {
    }
}
