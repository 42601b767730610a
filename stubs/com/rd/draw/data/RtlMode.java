// Stand-in for romandanylyk PageIndicatorView's RtlMode (library not served here): Auto orders the dots
// by the view's layout direction.
package com.rd.draw.data;

public enum RtlMode {
    Auto
}
