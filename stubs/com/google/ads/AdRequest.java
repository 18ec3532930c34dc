/* Stand-in for the AdMob SDK's AdRequest (com.google.ads), which no registry serves: an ad request. */
package com.google.ads;

import java.util.Set;

public class AdRequest {

    /** Why no ad came. */
    public enum ErrorCode {
        NO_FILL
    }

    public void setKeywords(Set<String> keywords) {
        // the stand-in serves no ad, so nothing reads the keywords
    }
}
