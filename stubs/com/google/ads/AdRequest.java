/* Stand-in for the AdMob SDK's AdRequest (com.google.ads), which no registry serves: the keywords of an ad request. */
package com.google.ads;

import java.util.Set;

public class AdRequest {

    /** Why no ad came. */
    public enum ErrorCode {
        NO_FILL
    }

    private Set<String> keywords;

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }
}
