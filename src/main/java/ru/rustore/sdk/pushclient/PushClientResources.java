package ru.rustore.sdk.pushclient;

/**
 * Only the nested classes hold values, and the private constructor prevents instances.
 */
public final class PushClientResources {
  private PushClientResources() {
  }

  /**
   * Assigned in a static block rather than inline, so the field is not a compile-time constant,
   * and callers read it at run time instead of copying the number.
   */
  public static final class drawable {
    public static final int vkpns_default_notification_icon;

    static {
      vkpns_default_notification_icon = 2131232125;
    }
  }

  public static final class string {
    public static final int push_client_common_cancel = 2131952175;

    public static final int push_client_common_close = 2131952176;

    public static final int push_client_common_not_now = 2131952177;

    public static final int push_client_common_ok = 2131952178;

    public static final int push_client_default_open_error = 2131952179;

    public static final int ru_store_push_client_background_work_unavailable_button = 2131952190;

    public static final int ru_store_push_client_background_work_unavailable_text = 2131952191;

    public static final int ru_store_push_client_background_work_unavailable_title = 2131952192;

    public static final int ru_store_push_client_not_installed_button = 2131952193;

    public static final int ru_store_push_client_not_installed_text = 2131952194;

    public static final int ru_store_push_client_not_installed_title = 2131952195;

    public static final int ru_store_push_client_outdated_button = 2131952196;

    public static final int ru_store_push_client_outdated_text = 2131952197;

    public static final int ru_store_push_client_outdated_title = 2131952198;

    public static final int ru_store_push_client_unknown_feature_text = 2131952199;

    public static final int ru_store_push_client_unknown_feature_title = 2131952200;

    public static final int ru_store_push_client_user_unauthorized_button = 2131952201;

    public static final int ru_store_push_client_user_unauthorized_text = 2131952202;

    public static final int ru_store_push_client_user_unauthorized_title = 2131952203;

    /**
     * Uses the same static-block assignment as the drawable id, so this value is also read at run
     * time.
     */
    public static final int vkpns_default_notification_channel_name;

    static {
      vkpns_default_notification_channel_name = 2131952442;
    }
  }
}
