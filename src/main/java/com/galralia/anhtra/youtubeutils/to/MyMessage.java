/*
 * Holds one command and its value as MessageParser produces them; the player reads both to choose
 * an action.
 */
package com.galralia.anhtra.youtubeutils.to;

public class MyMessage {
    private String command;
    private String value;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
