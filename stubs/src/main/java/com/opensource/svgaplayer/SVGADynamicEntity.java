// Stand-in for SVGAPlayer-Android's SVGADynamicEntity (replacement texts and images of a movie): holds none.
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}
