package com.prideza.airbubblesinterface.utils;

/**
 * This field holds its saved value only after Preferences.readFromMemory has run.
 */
public class Variables {


    // store the number of times the user has seen the kickstarter dialog
    public static int kickstarterTimesShown;

}
