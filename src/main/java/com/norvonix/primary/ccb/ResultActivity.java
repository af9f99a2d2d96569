/*
 * Activity with no members of its own; all of its behaviour is inherited from BasicActivity.
 */
package com.norvonix.primary.ccb;

import com.norvonix.primary.common.base.BasicActivity;

public class ResultActivity extends BasicActivity {
}
