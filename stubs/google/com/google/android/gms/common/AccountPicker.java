package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for Play services' account chooser (not served): the intent that asks for it, with
 * the accounts and types to offer; the chosen name comes back as AccountManager.KEY_ACCOUNT_NAME.
 */
public class AccountPicker {

    public static Intent newChooseAccountIntent(Account selected, ArrayList<Account> allowable, String[] types,
            boolean alwaysPrompt, String description, String tokenType, String[] features, Bundle options) {
        Intent intent = new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
        intent.putExtra("selectedAccount", selected);
        intent.putExtra("allowableAccounts", allowable);
        intent.putExtra("allowableAccountTypes", types);
        return intent;
    }
}
