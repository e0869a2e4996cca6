/* Stand-in for the User Messaging Platform's form error (consent services are not rebuilt). */
package com.google.android.ump;

public class FormError {
}
