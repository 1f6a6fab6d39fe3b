package com.solrarel.DeadAheadTactics.gplay;

public final class R {
	
    private R(){};

    public static final class drawable {
		public static final int ic_notification = 2130968576;

        private drawable(){};
    }


    public static final class string {
		public static final int app_id = 2131230720;

        private string(){};
    }


    public static final class xml {
		public static final int appsflyer543_vungle671_backup_rules = 2131361792;
        private xml(){};
    }

}
