/*
 * An event type with no fields: an instance carries only its class.
 */
package com.talnenia.connect.utils.events

class FinishChallengeQuestionEvents
