// Stand-in for the billing service's helper: it sells nothing and answers unpaid. The purchase
// flag is set by no code of the program; only a test's own call sets it.
package com.dravanex.golearningbus.util;

public class IabHelper {
}
