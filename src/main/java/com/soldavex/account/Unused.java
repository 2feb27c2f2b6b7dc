/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.soldavex.account;

class Unused {
}
