package com.telreren.simple.openconnect;

/**
 * The thread that would drive an OpenConnect session. SimpleVPN only holds a field of this type.
 */
public class OpenConnectManagementThread {
}
