package com.valnonor.sdk.domain;

/**
 * Gson model of the announcement reply: "a" is the status (1 = an announcement is present) and
 * "b" its text.
 */
public class AnnouncementResult extends BaseResult {
}
