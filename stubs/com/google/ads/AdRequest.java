// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves; ad services are not
// rebuilt: an ad request, asking for nothing.
package com.google.ads;

public class AdRequest {
}
