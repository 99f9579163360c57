// Stand-in for the Cheetah ad SDK's native ad object (com.cmcm.a.a.a_2, not served by any
// registry): the SDK is not part of this build, so no instance ever holds an ad; AdManager answers
// null wherever an ad is asked for.
package com.cmcm.a.a;

public class a_2 {
}
