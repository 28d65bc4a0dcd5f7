/*
 * Defines integer-backed enums for screens, log levels, voice path, network status, issue
 * categories and three groups of event codes. Each enum stores one int per constant and returns it
 * from getValue, which can differ from ordinal(). LogLevel, VoicePath, NetworkStatus and
 * IssueCategory write their numbers out. OomaScreen, GaAction, GaLabel and GaCategory instead take
 * theirs from a private static counter in the outer class, which each constant pre-increments as
 * it is built. Enum constants are built once, in declaration order, during class initialization,
 * so those values depend on position: inserting, removing or reordering a constant renumbers every
 * constant after it.
 */
package com.dortevik.jcc.types;

/**
 * Shared enum types. Sequential values are assigned from the counters below.
 */

public class CLTypes {
    /**
     * Counter for OomaScreen. Starting at -1 gives the first constant -1 and the second 0. The
     * nested enum reads this private field while it initializes, which initializes CLTypes first,
     * so this initializer has already run when the constants are built. Afterwards the field keeps
     * the last value handed out (63 with the current list) and nothing else in the shown code
     * reads it.
     */
    private static int oomaScreenBase = -1;
    /**
     * Counter for GaLabel, also starting at -1. EVENT_USER_NO_LABEL gets -1 and the first
     * login-failure label gets 0.
     */
    private static int gaLabelBase = -1;
    /**
     * The GaAction and GaCategory counters start at 0 instead. Their first constant takes 0 and
     * the next pre-increment yields 1, so neither enum has a negative value.
     */
    private static int gaActionBase = 0;
    /**
     * Each counter feeds exactly one enum. If two enums shared one, the second enum's numbers
     * would continue from wherever the first stopped.
     */
    private static int gaCategoryBase = 0;

    /**
     * Screen identifiers numbered from -1 upward in declaration order: the invalid marker is -1,
     * login is 0, and each later constant is one more than the one above it. OOMA_SCREEN_MAX
     * therefore equals the number of constants between it and the invalid marker.
     */
    public static enum OomaScreen{
        /**
         * Reads the counter without incrementing it, so this constant keeps the starting -1 and
         * the next constant is the first to advance it.
         */
        OOMA_SCREEN_INVALID                     (oomaScreenBase),
        /**
         * Pre-increment raises the counter before the value is stored, giving 0 here from the -1
         * start.
         */
        OOMA_SCREEN_LOGIN                       (++oomaScreenBase),
        OOMA_SCREEN_LOGIN_ERROR                 (++oomaScreenBase),
        OOMA_SCREEN_RES_CALLING_MODE            (++oomaScreenBase),
        OOMA_SCREEN_PREMIER_TRIAL_OFFER         (++oomaScreenBase),
        OOMA_SCREEN_INBOUND_TERMS               (++oomaScreenBase),
        OOMA_SCREEN_OUTBOUND_TERMS              (++oomaScreenBase),
        OOMA_SCREEN_911_DISCLAIMER              (++oomaScreenBase),
        OOMA_SCREEN_MULTIRING_PROMPT            (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_BLACKLIST       (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_PRIVACY         (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_UPLOAD_CONTACTS (++oomaScreenBase),
        OOMA_SCREEN_TERMS_OF_SERVICE            (++oomaScreenBase),
        OOMA_SCREEN_COMPANY_DIRECTORY           (++oomaScreenBase),
        OOMA_SCREEN_CELLULAR_MODE_TUTORIAL      (++oomaScreenBase),
        OOMA_SCREEN_INCOMING_CALLER_ID          (++oomaScreenBase),
        OOMA_SCREEN_OUTGOUNG_CALLER_ID          (++oomaScreenBase),

        /**
         * Numbering runs straight across the blank line. The sixteen constants from login onward
         * took 0 to 15, so this one is 16.
         */
        OOMA_SCREEN_CURRENT_CELLULAR_NUMBER     (++oomaScreenBase),
        OOMA_SCREEN_FAVORITES                   (++oomaScreenBase),
        OOMA_SCREEN_FAVORITES_ADD_TO            (++oomaScreenBase),
        OOMA_SCREEN_CONTACTS                    (++oomaScreenBase),
        OOMA_SCREEN_CONTACT_DETAILS             (++oomaScreenBase),
        OOMA_SCREEN_RECENTS                     (++oomaScreenBase),
        OOMA_SCREEN_RECENT_DETAILS              (++oomaScreenBase),
        OOMA_SCREEN_DIALPAD                     (++oomaScreenBase),
        OOMA_SCREEN_CALL_INBOUND                (++oomaScreenBase),
        OOMA_SCREEN_CALL_OUTBOUND               (++oomaScreenBase),
        OOMA_SCREEN_IN_CALL                     (++oomaScreenBase),
        OOMA_SCREEN_IN_CALL_KEYPAD              (++oomaScreenBase),
        OOMA_SCREEN_RATE_CALL_PROMPT            (++oomaScreenBase),
        OOMA_SCREEN_REVIEW_PROMPT               (++oomaScreenBase),
        OOMA_SCREEN_VOICEMAILS                  (++oomaScreenBase),
        OOMA_SCREEN_VOICEMAIL_DETAILS           (++oomaScreenBase),
        OOMA_SCREEN_VOICEMAIL_FOLDERS           (++oomaScreenBase),
        OOMA_SCREEN_MORE                        (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_VOICEMAIL       (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_CALLFWD         (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_DEVICE_SETTINGS (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_CALLING_MODE    (++oomaScreenBase),
        OOMA_SCREEN_PROFILE                     (++oomaScreenBase),
        OOMA_SCREEN_CHANGE_PASSWORD             (++oomaScreenBase),
        OOMA_SCREEN_HELP                        (++oomaScreenBase),
        OOMA_SCREEN_LEGAL                       (++oomaScreenBase),
        OOMA_SCREEN_REPORT_ISSUE                (++oomaScreenBase),
        OOMA_SCREEN_CALL_OOMA_SUPPORT                (++oomaScreenBase),
        OOMA_SCREEN_PREFERENCES_OUTGOING_CALLER_ID    (++oomaScreenBase),
        OOMA_SCREEN_BLACKLIST_ADDRESSBOOK             (++oomaScreenBase),
        OOMA_SCREEN_BLACKLIST_ADD_TO                  (++oomaScreenBase),
        OOMA_SCREEN_BLACKLIST_PERSONAL                (++oomaScreenBase),
        OOMA_SCREEN_BLACKLIST_SELECT_CONTACT_NUMBER   (++oomaScreenBase),
        OOMA_SCREEN_CALL_RATING                         (++oomaScreenBase),
        OOMA_SCREEN_CALL_RATING_THANK_YOU               (++oomaScreenBase),
        OOMA_SCREEN_CALL_RATING_GET_FEEDBACK            (++oomaScreenBase),
        OOMA_SCREEN_CHANGE_EMAIL                        (++oomaScreenBase),
        OOMA_SCREEN_CHANGE_CELLULAR_NUMBER              (++oomaScreenBase),
        OOMA_SCREEN_CHANGE_EXTERNAL_NUMBER              (++oomaScreenBase),
        OOMA_SCREEN_CELLPHONE_NUMBER                    (++oomaScreenBase),
        OOMA_SCREEN_DEBUG                               (++oomaScreenBase),
        OOMA_SCRREN_FORGOT_PASSWORD                     (++oomaScreenBase),
        OOMA_SCREEN_SPLASH_ANIMATION               (++oomaScreenBase),

        /**
         * Because numbering depends on position, the 43 constants in the block above take 16
         * through 58. This one is therefore 59, and the active outbound call screen below is 62.
         */
        OOMA_SCREEN_TRANSFER                            (++oomaScreenBase),
        OOMA_SCREEN_WAITING_FOR_CALL                    (++oomaScreenBase),
        OOMA_SCREEN_ACTIVE_CALL_INBOUND                 (++oomaScreenBase),
        OOMA_SCREEN_ACTIVE_CALL_OUTBOUND                (++oomaScreenBase),

        /**
         * Placed last so it takes the highest value, 63 here. Any new screen must go above it for
         * that to stay true.
         */
        OOMA_SCREEN_MAX                                 (++oomaScreenBase);

        /**
         * Holds the counter value at construction time. The counter keeps changing while later
         * constants are built, so each constant must copy the value here rather than read the
         * static field later.
         */
        private int value;

        private OomaScreen(int value) {
            this.value = value;
        }
        /**
         * Always equals ordinal() minus one, because the list starts at -1 and steps by one.
         */
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Log severities with fixed numbers from -2 to 6. Unlike the counter-based enums, these values
     * stay the same if constants are reordered. getValue equals ordinal() minus two only while the
     * current order is kept.
     */
    public static enum LogLevel{
        LOG_LEVEL_INVALID           (-2),
        LOG_LEVEL_DISABLED          (-1),
        /**
         * Real severities start at zero and grow from critical (0) to very detailed (5), so
         * comparing getValue against a threshold orders them by detail.
         */
        LOG_LEVEL_CRITICAL          (   0),
        LOG_LEVEL_ERROR             (   1),
        LOG_LEVEL_MANDATORY         (   2),
        LOG_LEVEL_WARINING          (   3),
        LOG_LEVEL_DEBUG             (   4),
        LOG_LEVEL_VERY_DETAILED     (   5),
        /**
         * Sentinel one past the highest real level. The real levels span 0 to 5, and the two
         * negative values mark invalid and disabled.
         */
        LOG_LEVEL_MAX               (   6);

        private int value;

        private LogLevel(int value) {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Explicit values 0 to 2, which match ordinal() in the current order.
     */
    public enum VoicePath{
        BOTH_WAY        (0),
        ONE_WAY         (1),
        NO_WAY          (2);

        private int value;

        private VoicePath(int value) {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Explicit values 0 to 3. Zero is the only state that is not one of the reachable kinds.
     */
    public enum NetworkStatus{
        NOT_REACHABLE	(0),
        REACHABLE_VIA_WIFI	(1),
        REACHABLE_VIA_WWAN	(2),
        REACHABLE_VIA_IPV6	(3);

        private int value;

        private NetworkStatus(int value) {
            this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Issue categories numbered 0 to 8 explicitly, with IC_OTHER last. The numbers equal ordinal()
     * only while this order is kept.
     */
    public enum IssueCategory{
        IC_POOR_AUDIO_QUALITY(0),
        IC_CANNOT_PLACE_CALLS(1),
        IC_NOT_RECEIVING_CALLS(2),
        IC_ONE_WAY_AUDIO(3),
        IC_CALLS_DISCONNECTED(4),
        IC_APP_CRASHES(5),
        IC_LOGIN_ISSUE(6),
        IC_VOICEMAIL_ISSUE(7),
        IC_OTHER(8);


        private int value;
        /**
         * Has no modifier but is still private, as every enum constructor is.
         */
        IssueCategory(int value) { this.value = value; }

        public int getValue()
        {
            return value;
        }
    }
    /**
     * Event action codes drawn from a counter starting at 0. The 70 constants take 0 through 69 in
     * declaration order; blank lines have no effect.
     */
    public enum GaAction{
        /**
         * Takes the counter's starting 0 without incrementing. The login attempt below is the
         * first to advance it, to 1.
         */
        GA_SIGNUP_BUTTON_CLICK(gaActionBase),

        GA_USER_LOGIN_LOGIN_ATTEMPT(++gaActionBase),
        GA_USER_LOGIN_LOGIN_SUCCESSFUL(++gaActionBase),
        GA_USER_LOGIN_LOGIN_FAILURE(++gaActionBase),
        GA_USER_LOGIN_MULTIPLE_LOGIN_FAILURE(++gaActionBase),
        GA_USER_LOGIN_CALLING_MODE_RESPONS(++gaActionBase),
        GA_USER_LOGIN_INBOUND_TERMS_OF_SERVICE_RESPONSE(++gaActionBase),
        GA_USER_LOGIN_OUTBOUND_TERMS_OF_SERVICE_RESPONSE(++gaActionBase),
        GA_USER_LOGIN_911_DISCLAIMER_RESPONSE(++gaActionBase),
        GA_USER_LOGIN_PREMIERE_TRIAL_OFFER(++gaActionBase),
        GA_USER_LOGIN_ENABLE_MULTI_RING_ACTION(++gaActionBase),
        GA_USER_LOGIN_TERMS_OF_SERVICE_RESPONSE(++gaActionBase),

        /**
         * Follows the eleven login constants numbered 1 to 11, so this one is 12 and the
         * outgoing-call group starts at 13.
         */
        GA_AUTOLOGIN(++gaActionBase),

        GA_OUT_CALL_ATTEMPT_FROM_FAVORITE_SCREEN(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_CONTACT_SCREEN(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_RECENTS_LOG(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_RECENTS_LOG_DETAIL(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_KEYPAD_SCREEN(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_VOICEMAIL_DETAILS_SCREEN(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_COMPANY_SCREEN(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_FROM_PERSONAL_SCREEN(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_OUTGOING_CALL_FAILED(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_OUTGOING_CALL_CONNECTED(++gaActionBase),
        GA_OUT_CALL_ATTEMPT_OUTGOING_CELLULAR_CALL_CONNECTED(++gaActionBase),

        GA_INCOMING_CALL_RINGING(++gaActionBase),
        GA_INCOMING_CALL_USER_ACCEPTED(++gaActionBase),
        GA_INCOMING_CALL_USER_REJECTED(++gaActionBase),
        GA_INCOMING_CALL_NO_USER_ACTION(++gaActionBase),

        GA_TRANSFER_TO_AN_EXTENSION(++gaActionBase),
        GA_TRANSFER_TO_MY_VOICEMAIL(++gaActionBase),
        GA_TRANSFER_TO_ANOTHER_VOICEMAIL(++gaActionBase),

        GA_HOLD_HOLD(++gaActionBase),
        GA_HOLD_UNHOLD(++gaActionBase),
        GA_HOLD_MUTE(++gaActionBase),
        GA_HOLD_UNMUTE(++gaActionBase),

        GA_CALL_ENDED_USER(++gaActionBase),
        GA_CALL_ENDED_BYE_COMMAND(++gaActionBase),
        GA_CALL_ENDED_CONNECTION_LOST(++gaActionBase),

        GA_VOICEMAIL_OPEN(++gaActionBase),
        GA_VOICEMAIL_PLAY(++gaActionBase),
        GA_VOICEMAIL_MOVE(++gaActionBase),
        GA_VOICEMAIL_DELETE(++gaActionBase),

        GA_PREFERENCES_VOICEMAIL_PREFERENCES_SAVED(++gaActionBase),
        GA_PREFERENCES_BLACKLISTS_PREFERENCES_SAVED(++gaActionBase),
        GA_PREFERENCES_CALL_FORWARDING_PREFERENCES_SAVED(++gaActionBase),
        GA_PREFERENCES_PRIVACY_PREFERENCES_SAVED(++gaActionBase),
        GA_PREFERENCES_DEVICE_SETTINGS_SAVED(++gaActionBase),
        GA_PREFERENCES_TRANSPORT_SETTING_SAVED(++gaActionBase),
        GA_PREFERENCES_CALLING_MODE_SETTINGS_SAVED(++gaActionBase),
        GA_PREFERENCES_CONTACTS_UPLOADED_SUBMIT(++gaActionBase),
        GA_PREFERENCES_CONTACTS_UPLOAD_SUCCESSFUL(++gaActionBase),

        GA_PROFILE_ATTEMPT(++gaActionBase),
        GA_PROFILE_CHANGED(++gaActionBase),
        GA_PROFILE_FAILED(++gaActionBase),
        GA_PROFILE_ACCOUNT_LOGOUT(++gaActionBase),

        GA_RATING_CALL_RATING_SUBMITTED(++gaActionBase),
        GA_RATING_NO_THANKS_RATING(++gaActionBase),
        GA_RATING_DONT_ASK_AGAIN_RATING(++gaActionBase),
        GA_RATING_WRITE_APP_STORE_REVIEW(++gaActionBase),
        GA_RATING_NOT_NOW_REVIEW(++gaActionBase),
        GA_RATING_DONT_ASK_AGAIN_REVIEW(++gaActionBase),

        GA_REPORT_ISSUE_USER_SUBMITS_REPORT(++gaActionBase),

        GA_USER_ACTIVITY_APP_BROUGHT_TO_FOREGROUND(++gaActionBase),

        GA_USER_ACTIVITY_POOR_UPSTREAM_AUDIO_DETECTED                      (++gaActionBase),
        GA_USER_ACTIVITY_POOR_UPSTREAM_AND_VOICEDELAY_AUDIO_DETECTED       (++gaActionBase),
        GA_USER_ACTIVITY_POOR_UPSTREAM_AND_DOWNSTREAM_AND_VOICEDELAY_DETECTED  (++gaActionBase),

        GA_USER_ACTIVITY_POOR_DOWNSTREAM_AUDIO_DETECTED                     (++gaActionBase),
        GA_USER_ACTIVITY_POOR_DOWNSTREAM_AND_UPSTREAM_AUDIO_DETECTED        (++gaActionBase),
        GA_USER_ACTIVITY_POOR_DOWNSTREAM_AND_VOICEDELAY_AUDIO_DETECTED     (++gaActionBase),

        /**
         * Last constant, so it holds the highest action value, 69. There is no MAX sentinel here;
         * values().length gives the count, 70.
         */
        GA_USER_ACTIVITY_POOR_VOICEDELAY_AUDIO_DETECTED                     (++gaActionBase);


        private int value;
        private GaAction(int value) { this.value = value; }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Event label codes counted the same way as the screen enum, from -1. An event with no label
     * has a negative value, and real labels start at 0.
     */
    public enum GaLabel{
        EVENT_USER_NO_LABEL                             (gaLabelBase),

        /**
         * The first label to pre-increment, giving 0. The ten login-failure labels take 0 to 9,
         * and the successful-primary label below takes 10.
         */
        EVENT_USER_LOGIN_FAILED_BAD_CREDENTALS          (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_ACCOUNT_NOT_ENABLED     (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_NETWORK_ERROR           (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_DEVICE_NOT_ADDED        (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_NON_PRIMARY             (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_MAINTENANCE             (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_INTERNAL_SERVER_ERROR   (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_SERVER_IS_DOWN_OR_OVER_CAPACITY (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_BAD_SERVER_REQUEST      (++gaLabelBase),
        EVENT_USER_LOGIN_FAILED_API_NOT_FOUND           (++gaLabelBase),

        EVENT_USER_LOGIN_SUCCESSFUL_PRIMARY             (++gaLabelBase),

        EVENT_USER_LOGIN_MULTIPLY_LOGIN_HELP            (++gaLabelBase),
        EVENT_USER_LOGIN_MULTIPLY_LOGIN_CLOSE           (++gaLabelBase),

        EVENT_USER_LOGIN_CALLING_MODE_INBOUND_ONLY      (++gaLabelBase),
        EVENT_USER_LOGIN_CALLING_MODE_OUTBOUND_ONLY     (++gaLabelBase),
        EVENT_USER_LOGIN_CALLING_MODE_INBOUND_AND_OUTBOUND (++gaLabelBase),

        EVENT_USER_ACCEPTED                     (++gaLabelBase),
        EVENT_USER_ACCEPTING                    (++gaLabelBase),
        EVENT_USER_ACCEPTANCE_ERROR             (++gaLabelBase),
        EVENT_USER_REGECTED                     (++gaLabelBase),
        EVENT_USER_DECLINED                     (++gaLabelBase),

        EVENT_USER_DOMESTIC                     (++gaLabelBase),
        EVENT_USER_INTERNATIONAL                (++gaLabelBase),
        EVENT_USER_EXTENSION                    (++gaLabelBase),
        EVENT_USER_INVALID                      (++gaLabelBase),

        EVENT_USER_WIFI                         (++gaLabelBase),
        EVENT_USER_CELLULAR                     (++gaLabelBase),

        EVENT_USER_CALLING_MODE_VOIP            (++gaLabelBase),
        EVENT_USER_CALLING_MODE_CELLULAR        (++gaLabelBase),

        /**
         * The five rating labels take 29 to 33 in order. A rating r from 1 to 5 therefore maps to
         * value 28 + r, but only while nothing is inserted above them.
         */
        EVENT_USER_CALL_RATING_1                (++gaLabelBase),
        EVENT_USER_CALL_RATING_2                (++gaLabelBase),
        EVENT_USER_CALL_RATING_3                (++gaLabelBase),
        EVENT_USER_CALL_RATING_4                (++gaLabelBase),
        EVENT_USER_CALL_RATING_5                (++gaLabelBase);


        private int value;
        private GaLabel(int value) { this.value = value; }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * Category codes drawn from a counter starting at 0. The sixteen constants take 0 to 15.
     */
    public enum GaCategory{
        /**
         * Reads the counter without incrementing it, so this constant is 0 and the next is 1.
         */
        GA_CAT_SIGNUP       (gaCategoryBase),
        GA_CAT_USER_LOGIN   (++gaCategoryBase),
        GA_CAT_AUTO_LOGIN   (++gaCategoryBase),

        GA_CAT_OUT_CALL_ATTEMPT (++gaCategoryBase),
        GA_CAT_INCOMING_CALL    (++gaCategoryBase),

        GA_CAT_TRANSFER         (++gaCategoryBase),
        GA_CAT_HOLD             (++gaCategoryBase),
        GA_CAT_CALL_ENDED       (++gaCategoryBase),


        GA_CAT_VOICEMAIL            (++gaCategoryBase),
        GA_CAT_PREFERENCES          (++gaCategoryBase),
        GA_CAT_PROFILE_EMAIL        (++gaCategoryBase),
        GA_CAT_PROFILE_PASSWORD     (++gaCategoryBase),

        GA_CAT_RATING           (++gaCategoryBase),
        GA_CAT_REPORT_ISSUE     (++gaCategoryBase),

        GA_CAT_USER_ACTIVITY    (++gaCategoryBase),
        /**
         * Last category, value 15. As in the action enum, there is no MAX sentinel.
         */
        GA_CAT_AUDIO_QUALITY    (++gaCategoryBase);


        private int value;
        private GaCategory(int value) { this.value = value; }
        public int getValue()
        {
            return value;
        }
    }

};
