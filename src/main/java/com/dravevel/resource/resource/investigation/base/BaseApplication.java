/*
 * Sets up process-wide state at startup. SPUtils gets the application context first, then two
 * ARouter route groups are registered by hand before ARouter.init runs. The "main" group maps its
 * two paths to LoginActivity and EditPwdActivity. A failure while registering is printed, and
 * initialization continues.
 */
package com.dravevel.resource.resource.investigation.base;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.dravevel.baselib.utils.SPUtils;
import com.dravevel.resource.resource.investigation.ui.EditPwdActivity;
import com.dravevel.resource.resource.investigation.ui.LoginActivity;

import java.util.Map;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtils.init(this);
        try {
            // 路由表直接登记（不依赖注解处理器生成的类）
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
            LogisticsCenter.addRouteGroupDynamic("main", new IRouteGroup() {
                @Override
                public void loadInto(Map<String, RouteMeta> atlas) {
                    // Each route is an activity type with no parameter map, priority -1 and extra
                    // Integer.MIN_VALUE; the map key repeats the path argument.
                    atlas.put("/main/LoginActivity", RouteMeta.build(RouteType.ACTIVITY, LoginActivity.class, "/main/LoginActivity", "main", null, -1, Integer.MIN_VALUE));
                    atlas.put("/main/EditPwdActivity", RouteMeta.build(RouteType.ACTIVITY, EditPwdActivity.class, "/main/EditPwdActivity", "main", null, -1, Integer.MIN_VALUE));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        ARouter.init(this);
    }
}
