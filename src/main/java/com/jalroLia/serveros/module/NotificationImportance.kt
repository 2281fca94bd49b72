/*
 * Three levels that createNotification in this package maps to channel importance constants.
 */
package com.jalroLia.serveros.module

enum class NotificationImportance { HIGH, NORMAL, LOW }
