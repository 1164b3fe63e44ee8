/*
 * Parses a colour string with Color.parseColor after expanding short '#' hex forms of 3 or 4
 * digits to 6 or 8.
 */
package com.draralio.audio.bible.kjv.offline;

import android.graphics.Color;

public final class ColorParser
{
    public static int parseColor(String colorString)
    {
        String workingString = colorString;

        // A non-null string must be non-empty because charAt(0) is read; strings without '#' pass
        // through unchanged.
        if (colorString != null && colorString.charAt(0) == '#')
        {
            switch (colorString.length())
            {
                // The length includes '#': "#f0a" becomes "#ff00aa", and "#8f0a" becomes
                // "#88ff00aa", with alpha first.
                case 5:
                case 4:
                    // expand short form: each digit is doubled
                    String translatedColorString = "#";
    
                    for (int i = 1; i < colorString.length(); ++i)
                    {
                        char c = colorString.charAt(i);
                        translatedColorString += c;
                        translatedColorString += c;
                    }
    
                    workingString = translatedColorString;
                    break;
    
                default:
                    break;
            }
        }

        return Color.parseColor(workingString);
    }
}
