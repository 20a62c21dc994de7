/*
 * Stand-in for the album picker/cropper library (package com.wellevia.album, a separate module
 * not in this repository): crop ratios CropRatio (width_height; 0_0 is free).
 */
package com.wellevia.album;

public enum CropRatio {
    RATIO_0_0,
    RATIO_3_4,
    RATIO_4_3,
    RATIO_1_1
}
