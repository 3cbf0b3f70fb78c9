/*
 * Checks how the font converter maps font names between English and local forms. One test swaps in
 * a small English-to-local table to see which trailing style words are dropped. The other scans
 * the machine's installed fonts to check that style words come back in a fixed order and that a
 * bare family gains " Regular". The mapping is static and shared by every caller, so a test that
 * replaces it must put it back.
 */
package com.torrerio.services.providers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assume.assumeTrue;

import com.google.common.collect.ImmutableMap;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class MapBoxStyleFontConverterTest {
    @Test
    public void localNameDropsATrailingStyleWord() {
        // Keep the installed table so the finally block can restore it, even if an assertion
        // fails; otherwise later tests would see the one-entry test table.
        Map<String, String> installed = MapBoxStyleFontConverter.getEnglishNameMapping();
        MapBoxStyleFontConverter.setEnglishNameMapping(ImmutableMap.of("Song Ti", "宋体"));
        try {
            assertEquals("宋体", MapBoxStyleFontConverter.findLocalNameByEnName("Song Ti Bold"));
            assertEquals("宋体", MapBoxStyleFontConverter.findLocalNameByEnName("Song Ti"));
            // Only some trailing words count as a style: "Bold" is stripped before lookup, but
            // "Heavy" is not, so "Song Ti Heavy" has no entry and gives null.
            assertNull(MapBoxStyleFontConverter.findLocalNameByEnName("Song Ti Heavy"));
        } finally {
            MapBoxStyleFontConverter.setEnglishNameMapping(installed);
        }
    }

    @Test
    public void englishNameTakesStyleWordsInJavaOrder() {
        String boldItalic = null;
        String plain = null;
        for (Font font : GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()) {
            String name = font.getFontName(Locale.ENGLISH);
            // Only fonts whose logical name equals their English name are used, so the name passed
            // to findEnNameByLocalName is the same string the converter finds among installed
            // fonts.
            if (name.endsWith(" Bold Italic") && font.getName().equals(name)) {
                boldItalic = name.substring(0, name.length() - " Bold Italic".length());
            } else if (!name.contains(" ") && font.getName().equals(name)) {
                plain = name;
            }
        }
        // Runs before the assumption so the unknown-name case is checked even on a machine without
        // suitable fonts.
        assertNull(MapBoxStyleFontConverter.findEnNameByLocalName("Not Installed Font"));
        // Skips, rather than fails, the rest when no single-word family or " Bold Italic" face is
        // installed.
        assumeTrue(boldItalic != null && plain != null);
        assertEquals(boldItalic + " Bold Italic",
                MapBoxStyleFontConverter.findEnNameByLocalName(boldItalic + " Italic Bold"));
        assertEquals(plain + " Regular", MapBoxStyleFontConverter.findEnNameByLocalName(plain));
    }
}
