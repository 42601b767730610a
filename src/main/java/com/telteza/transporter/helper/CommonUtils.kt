/*
 * Declares a singleton object that currently has no members.
 */
package com.telteza.transporter.helper

object CommonUtils {
}
