package app.jsbridge;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The remote-config rules of the video sniffer, parsed by fastjson from
 * {@code {"custom":[{"domain":"<url regex>","limit":<n>}],"default":<n>}}: a limit per domain
 * pattern and the limit for every other page.
 */
public class VideoSpiderRules {
    /**
     * Null when the json has no "custom" key.
     */
    public List<DomainRule> custom;

    /**
     * Mapped to "default" because that word is a Java keyword; 0 when the key is missing.
     */
    @JSONField(name = "default")
    public int defaultLimit;

    public static class DomainRule {
        public String domain;
        public int limit;
    }
}
