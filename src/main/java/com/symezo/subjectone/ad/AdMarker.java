/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.symezo.subjectone.ad;

public interface AdMarker {
}
