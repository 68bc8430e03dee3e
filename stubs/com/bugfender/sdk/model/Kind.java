// Stand-in for the Bugfender SDK's report kind type, used only as a type by Report; the code here names none of
// its values. Not the vendor's code.
package com.bugfender.sdk.model;

public interface Kind {
}
