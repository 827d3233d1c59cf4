/*
 * Completion callback whose result is a parsed Account.
 */
package com.obdefen.api.utils;

import com.obdefen.api.data.Account;

public interface ApiLoginListener extends ApiCompleteListener<Account> {
}
