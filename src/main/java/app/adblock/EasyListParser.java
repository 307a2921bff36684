package app.adblock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Reads an EasyList (Adblock Plus) filter list into request rules and decides requests from them.
 * <p>
 * {@link #parse} answers two lists: index 0 the blocking rules, index 1 the exception rules
 * ("@@"). Each rule is {filter text, regular expression, "1" when it holds only for third-party
 * requests, "0" only for first-party ones, "" for both, the longest plain text the url must hold}. Comments, the header, element-hiding rules
 * and rules limited to some sites ("domain=") are left out.
 */
public class EasyListParser {

    /**
     * Result codes, always at index 0 of the array that match returns.
     */
    public static final String NO_MATCH = "0";
    public static final String EXCEPTION = "1";
    public static final String BLOCK = "3";

    /**
     * Compiled patterns keyed by regex text, so a rule is compiled once, not on every request. The
     * concurrent map lets match run from several threads, where two may compile the same one.
     */
    private final Map<String, Pattern> patterns = new ConcurrentHashMap<>();

    public ArrayList<List<String[]>> parse(InputStream in) {
        List<String[]> blocking = new ArrayList<>();
        List<String[]> exceptions = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Skips blank lines, "!" comments, the "[...]" header and every element-hiding or
                // scriptlet form (##, #@#, #?#, #$#).
                if (line.isEmpty() || line.startsWith("!") || line.startsWith("[") || line.contains("##")
                        || line.contains("#@#") || line.contains("#?#") || line.contains("#$#")) {
                    continue;
                }
                boolean exception = line.startsWith("@@");
                String filter = exception ? line.substring(2) : line;
                String party = "";
                // Options follow the last '$', so a '$' earlier in the filter stays part of its
                // text.
                int dollar = filter.lastIndexOf('$');
                if (dollar >= 0) {
                    String options = filter.substring(dollar + 1);
                    filter = filter.substring(0, dollar);
                    if (options.contains("domain=")) {
                        continue;
                    }
                    // Only the party option is kept and other options are dropped. When both forms
                    // appear, the last one wins.
                    for (String option : options.split(",")) {
                        if (option.equals("third-party")) {
                            party = "1";
                        } else if (option.equals("~third-party")) {
                            party = "0";
                        }
                    }
                }
                // A rule made only of options, e.g. "$third-party", has nothing to match and is
                // dropped.
                if (filter.isEmpty()) {
                    continue;
                }
                // The first field keeps the whole line, with "@@" and options, as the filter text
                // that match reports.
                String[] rule = {line, toRegex(filter), party, keyword(filter)};
                (exception ? exceptions : blocking).add(rule);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<List<String[]>> rules = new ArrayList<>();
        rules.add(blocking);
        rules.add(exceptions);
        return rules;
    }

    /**
     * The longest run between '|', '*' and '^', lower-cased, which find checks with a plain
     * contains before the regex. Example: "||ads.example.com^*banner" gives "ads.example.com". A
     * filter of only wildcards gives "", which every url contains.
     */
    private static String keyword(String filter) {
        String longest = "";
        for (String part : filter.split("[|*^]")) {
            if (part.length() > longest.length()) {
                longest = part;
            }
        }
        return longest.toLowerCase();
    }

    /**
     * Filter syntax to a regular expression: "||" anchors at the host or a subdomain, "|" at the
     * start or end, "^" is a separator (or the end), "*" anything.
     */
    static String toRegex(String filter) {
        StringBuilder regex = new StringBuilder();
        int start = 0;
        int end = filter.length();
        if (filter.startsWith("||")) {
            regex.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            start = 2;
        } else if (filter.startsWith("|")) {
            regex.append('^');
            start = 1;
        }
        // The end > start test keeps a lone "|" from being read as both start and end anchor.
        boolean anchoredEnd = end > start && filter.charAt(end - 1) == '|';
        if (anchoredEnd) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = filter.charAt(i);
            if (c == '*') {
                regex.append(".*");
            } else if (c == '^') {
                // Separator: any character other than a letter, digit, '_', '.', '%' or '-', or
                // the end of the url.
                regex.append("([^a-zA-Z0-9_.%-]|$)");
            } else {
                // Each other character is quoted on its own, so '.', '?' and '+' match literally.
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        if (anchoredEnd) {
            regex.append('$');
        }
        return regex.toString();
    }

    /**
     * Decides a request: {BLOCK, filter} when a blocking rule matches and no exception does,
     * {EXCEPTION, filter} when an exception matches, else {NO_MATCH}. The host is the request's
     * own; thirdParty tells whether it goes to another site than the page's.
     */
    public String[] match(String host, String url, boolean thirdParty, ArrayList rules) {
        // Anything other than the two lists from parse gives no decision.
        if (rules == null || rules.size() < 2) {
            return new String[]{NO_MATCH};
        }
        // Exceptions are checked first, so an exception wins over any blocking rule.
        String[] exception = find((List<String[]>) rules.get(1), url, thirdParty);
        if (exception != null) {
            return new String[]{EXCEPTION, exception[0]};
        }
        String[] block = find((List<String[]>) rules.get(0), url, thirdParty);
        if (block != null) {
            return new String[]{BLOCK, block[0]};
        }
        return new String[]{NO_MATCH};
    }

    /**
     * The first rule in list order that matches, or null.
     */
    private String[] find(List<String[]> rules, String url, boolean thirdParty) {
        String lowerUrl = url.toLowerCase();
        for (String[] rule : rules) {
            // Skipped when the rule is limited to the other party, or when the url lacks the
            // rule's keyword; && binds before ||.
            if (!rule[2].isEmpty() && rule[2].equals("1") != thirdParty || !lowerUrl.contains(rule[3])) {
                continue;
            }
            Pattern pattern = patterns.get(rule[1]);
            if (pattern == null) {
                pattern = Pattern.compile(rule[1], Pattern.CASE_INSENSITIVE);
                patterns.put(rule[1], pattern);
            }
            // find, not matches, so an unanchored rule may hit anywhere in the url. The url keeps
            // its case because the pattern ignores case.
            if (pattern.matcher(url).find()) {
                return rule;
            }
        }
        return null;
    }
}
