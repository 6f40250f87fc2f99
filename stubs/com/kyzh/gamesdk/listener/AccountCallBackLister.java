/* Stand-in for the LeFu channel SDK (not served by any registry): called members only. */
package com.kyzh.gamesdk.listener;

import com.kyzh.gamesdk.bean.info.AccountEventResultInfo;

public interface AccountCallBackLister {
    void onAccountEventCallBack(AccountEventResultInfo accountEventResultInfo);
}
