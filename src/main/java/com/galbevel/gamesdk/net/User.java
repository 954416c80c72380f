/*
 * Extends the envelope without a type argument, so data is an Object; adds a mobile string.
 */
package com.galbevel.gamesdk.net;

public class User extends BaseCallModel {
    public String mobile;
}
