/*
 * Interface with no methods; implementing it adds no obligations.
 */
package com.norvonix.primary.listener;

public interface GroupManageView
{
}
