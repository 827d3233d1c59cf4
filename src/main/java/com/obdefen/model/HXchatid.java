/*
 * Declares a LitePal DataSupport model that has no fields or methods of its own.
 */
package com.obdefen.model;

import org.litepal.crud.DataSupport;

public class HXchatid extends DataSupport {
}
