// Stand-in: the third ad network is not rebuilt; CommonDialog only holds a field of this type.
package com.symezo.subjectone.ads;

/** Third ad network (unused). */
public class AdFragmentFactory {
}
