/*
 * A type with no fields, so a response parsed into it keeps no data.
 */
package com.torvono.earlylearningacademy.login;

public class LogoutDTO {
}
