// Stand-in for the youth Banner 1.x library: page animations (only the default slide).
package com.youth.banner;

public enum Transformer { Default }
