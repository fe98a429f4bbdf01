/*
 * Declares a package-private class that has no members.
 */
package com.galtanor.util;

class ScheduleServiceClosure {
}
