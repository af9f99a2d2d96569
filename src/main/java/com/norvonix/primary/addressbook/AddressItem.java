/*
 * Base record for one address book entry, holding account, contact and IM fields that subclasses
 * fill in through parse from a JSONObject. Equality and hashing use only accountId, so two entries
 * with the same id compare equal whatever their other fields hold.
 */
package com.norvonix.primary.addressbook;

import org.json.JSONObject;

public abstract class AddressItem {

    protected long accountId;
    protected String name;
    protected String picUrl;
    protected String phone;
    protected String account_no;
    protected int sex;
    protected String cornet;
    protected String im_id;

    public long getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getAccount_no() {
        return account_no;
    }

    public int getSex() {
        return sex;
    }

    public String getCornet() {
        return cornet;
    }

    public String getIm_id() {
        return im_id;
    }

    public abstract void parse(JSONObject object);

    @Override
    public boolean equals(Object o) {
        if (o instanceof AddressItem) {
            return ((AddressItem) o).accountId == this.accountId;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does, so it stays consistent
        // with equals. For example, id 5 hashes to 5.
        return (int) (accountId ^ (accountId >>> 32));
    }
}
