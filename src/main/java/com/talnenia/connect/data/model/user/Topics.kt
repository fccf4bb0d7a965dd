/*
 * Declares an empty type with no properties or behaviour.
 */
package com.talnenia.connect.data.model.user

class Topics
