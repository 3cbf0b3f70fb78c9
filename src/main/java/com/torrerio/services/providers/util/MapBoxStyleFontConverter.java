/*
 * Translates font family names between their English form and the names the local graphics
 * environment reports, adding or removing style words such as Bold. When the class loads, a static
 * block fills two maps from every installed font: English to local and local to English.
 * findLocalNameByEnName strips a trailing style word before its lookup. findEnNameByLocalName
 * reorders style words and appends Regular when there is none.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MapBoxStyleFontConverter {
    private static final char spaceChar = ' ';
    private static Map<String, String> englishToLocalNames = Maps.newConcurrentMap();
    private static Map<String, String> localToEnglishNames = Maps.newHashMap();
    private static List<String> fontStyles = Lists.newArrayList("Regular", "Bold", "Italic", "BoldItalic");

    static {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Font[] fonts = env.getAllFonts();
        for (Font font : fonts) {
            String localName = font.getName();
            String englishName = font.getFontName(Locale.ENGLISH);
            englishToLocalNames.put(englishName, localName);
            localToEnglishNames.put(localName, englishName);
        }
    }

    public static String findLocalNameByEnName(String enName) {
        // Requires at least one non-space word; an empty or blank name leaves parts empty and the
        // index below fails.
        String[] parts = StringUtils.split(enName, spaceChar);
        String lastPart = parts[parts.length - 1];
        // The style match ignores case, so "Arial bold" is looked up as "Arial".
        long matchCount = fontStyles.stream().filter(fs -> fs.equalsIgnoreCase(lastPart)).count();

        // drop a trailing style word such as "Bold" before the lookup
        String originalFontName;
        if (matchCount > 0)
            originalFontName = StringUtils.join(parts, spaceChar, 0, parts.length - 1);
        else
            originalFontName = enName;

        return englishToLocalNames.get(originalFontName);
    }

    public static String findEnNameByLocalName(String localName) {
        String[] parts = StringUtils.split(localName, spaceChar);
        List<String> matchedFontStyles = Lists.newArrayList();
        // Styles are gathered in fontStyles order, not in name order, and a style word repeated in
        // the name is added once for each time it appears.
        for (String fontStyle : fontStyles) {
            for (String part : parts) {
                if (fontStyle.equalsIgnoreCase(part))
                    matchedFontStyles.add(fontStyle);
            }
        }
        String originalName = localName;
        // Style words are moved to the end in list order. For example, "Arial Italic Bold" and
        // "Bold Italic Arial" become "Arial Bold Italic".
        if (matchedFontStyles.size() > 0) {
            List<String> familyParts = Lists.newArrayList(parts);
            familyParts.removeIf(part -> fontStyles.stream().anyMatch(part::equalsIgnoreCase));
            originalName = StringUtils.join(
                    StringUtils.join(familyParts, spaceChar),
                    spaceChar,
                    StringUtils.join(matchedFontStyles.toArray(new String[matchedFontStyles.size()]), spaceChar, 0, matchedFontStyles.size())
            );
        }

        String nativeEnName = originalName;
        // If the name is already a known English name, it is kept as it is. Otherwise it is
        // translated, which gives null when the local name is unknown.
        if (!localToEnglishNames.containsValue(originalName))
            nativeEnName = localToEnglishNames.get(originalName);

        // With no style word, a found name gets " Regular" appended; for example "Arial" becomes
        // "Arial Regular". A null result is returned as is.
        if (matchedFontStyles.size() == 0 && nativeEnName != null)
            return StringUtils.join(nativeEnName,spaceChar,"Regular");
        else
            return nativeEnName;
    }

    protected static Map<String, String> getEnglishNameMapping() {
        return englishToLocalNames;
    }

    /**
     * Replaces only the English-to-local map used by findLocalNameByEnName; the local-to-English
     * map keeps the names loaded at startup.
     */
    protected static void setEnglishNameMapping(Map<String, String> englishNameMapping) {
        englishToLocalNames = englishNameMapping;
    }
}
