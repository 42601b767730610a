// Stand-in for romandanylyk PageIndicatorView's AnimationType (library not served here).
package com.rd.animation.type;

public enum AnimationType {
    WORM
}
