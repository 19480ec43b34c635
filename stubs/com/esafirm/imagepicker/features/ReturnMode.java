// Stand-in for the image picker library (not served here): when the picker returns.
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, ALL
}
