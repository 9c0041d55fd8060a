/*
 * Acts as the SDK entry point: a process-wide singleton that records the user, the device details
 * and the mode flags, then starts or stops the message service. init must run first with a
 * non-empty user name, because it sets the context that the setters and start rely on. The setters
 * write model, chip, platform and address into ShareUtil's shared config, where HuanNetManager
 * later reads them. start asks for the location only if no address is stored and the platform is
 * not SXGD, then creates a ServiceManager for the stored user and starts it.
 */
package tv.huan.msgbox.sdk;

import android.content.Context;
import android.text.TextUtils;

import tv.huan.msgbox.ServiceManager;
import tv.huan.msgbox.net.HuanNetManager;
import tv.huan.msgbox.utils.AppUtils;
import tv.huan.msgbox.utils.Log;
import tv.huan.msgbox.utils.ShareUtil;

public class MsgBox
{
    private static MsgBox   instance     = null;
    /**
     * Static, so the value outlives any single instance; start refuses to run while it is empty.
     */
    private static String   userName     = "";                                                                      // 用户账号信息
    private              Context    appContext;
    private              boolean    logClosed         = false;
    /**
     * Only start assigns this, and stop does nothing while it is null.
     */
    ServiceManager serviceManager;
    private              boolean    isServiceRunning  = false;
    /**
     * HuanNetManager.getLoginIp reads this to choose the server URL, so it must be set before that
     * request is sent.
     */
    private              boolean    isReleaseModel    = false;               //上线模式

    public static MsgBox getInstance()
    {
        if (instance == null)
        {
            instance = new MsgBox();
        }

        return instance;
    }
    
    public Context getContext()
    {
        return appContext;
    }
    
    /**
     * 消息盒子初始化
     *@param context
     *@param tempusername 用户名
     *@return
     */
    public MsgBox init(Context context, String tempusername)
    {
        
        try
        {
            // An empty name returns at once and leaves any earlier context and user name in place.
            if (TextUtils.isEmpty(tempusername))
            {
                if (instance == null)
                {
                    instance = new MsgBox();
                }
                return instance;
            }
            String pkgNmae = AppUtils.getPkgName(context);
            
            if (!TextUtils.isEmpty(pkgNmae))
            {
                // Dots are removed from the package name before it prefixes the user name: package
                // a.b.c with user 42 is stored as abc42.
                pkgNmae = pkgNmae.replace(".", "");
                tempusername = pkgNmae+tempusername;
            }
            // 储存用户信息
            ShareUtil.getInstance().getShareConfig(context)
                    .setUserName(tempusername);
            appContext = context;
            userName = tempusername;
        }
        catch (Exception e)
        {
        }
        // Any exception above is swallowed, so a failure keeps the earlier values and the caller
        // still gets the singleton.
        if (instance == null)
        {
            instance = new MsgBox();
        }
        return instance;
    }


    /**
     * 消息盒子初始化
     *@param context
     *@param tempusername 用户名
     *@param isWeiChat 为true时用户名不加包名前缀
     *@return
     */
    public MsgBox init(Context context, String tempusername ,boolean isWeiChat)
    {

        try
        {
            if (TextUtils.isEmpty(tempusername))
            {
                if (instance == null)
                {
                    instance = new MsgBox();
                }
                return instance;
            }

            // With isWeiChat set to true, the name is stored as given, with no package prefix.
            if(!isWeiChat){
                String pkgNmae = AppUtils.getPkgName(context);
                if (!TextUtils.isEmpty(pkgNmae))
                {
                    pkgNmae = pkgNmae.replace(".", "");
                    tempusername = pkgNmae+tempusername;
                }
            }



            // 储存用户信息
            ShareUtil.getInstance().getShareConfig(context)
                    .setUserName(tempusername);
            appContext = context;
            userName = tempusername;
        }
        catch (Exception e)
        {
        }
        if (instance == null)
        {
            instance = new MsgBox();
        }
        return instance;
    }
    
    
    
    
    /**
     * 设置设备模式
     *@param devmodel 模式
     *@return
     */
    public MsgBox setDevModel(String devmodel)
    {
        // The value is ignored until init has set a context, so these setters must be called after
        // init.
        if(devmodel!=null&&appContext!=null){
            ShareUtil.getInstance().getShareConfig(appContext)
            .setDevModel(devmodel);
        }
        if (instance == null)
        {
            instance = new MsgBox();
        }
        
        return instance;
    }
    
    public MsgBox setDevChip(String devchip)
    {
        if(devchip!=null&&appContext!=null){
            ShareUtil.getInstance().getShareConfig(appContext)
            .setDevShip(devchip);
        }
        if (instance == null)
        {
            instance = new MsgBox();
        }
        
        return instance;
    }
    
    
    /**
     * The platform decides both the login URL in HuanNetManager and whether start looks up an
     * address, so set it before start.
     */
    public MsgBox setPlatform(String platform)
    {
        if(platform!=null&&appContext!=null){
            ShareUtil.getInstance().getShareConfig(appContext)
            .setDevPlatform(platform);
        }
        if (instance == null)
        {
            instance = new MsgBox();
        }
        
        return instance;
    }
    
    /**
     * A non-empty address stored here makes start skip the network location lookup.
     */
    public MsgBox setAddress(String address)
    {
        if(address!=null&&appContext!=null){
            ShareUtil.getInstance().getShareConfig(appContext)
            .setDevAddress(address);
        }
        if (instance == null)
        {
            instance = new MsgBox();
        }
        
        return instance;
    }

    /**
     * 设置盒子上线模式
     *
     */
    public void setMsgReleaseModel(boolean flag)
    {
        isReleaseModel = flag;
    }

    /**
     * 获取盒子上线模式
     */
    public boolean isReleaseModel()
    {
        return isReleaseModel;
    }
    
    private void setServiceRunning(boolean flag)
    {
        isServiceRunning = flag;
    }
    
    public boolean isServiceRunning()
    {
        return isServiceRunning;
    }
    
    /**
     * 是否关闭log,true为关闭
     *@param flag
     */
    public void closeLog(boolean flag)
    {
        logClosed = flag;
    }
    
    
    
    public boolean isCloseLog()
    {
        return logClosed;
    }
    
    /**
     * Does nothing unless init stored a context and a non-empty user name, and any exception
     * during start is swallowed.
     */
    public void start()
    {
        try
        {
            if (appContext == null || TextUtils.isEmpty(userName))
            {
                Log.e("tag", "the name is null");
                return;
            }
            // 获取地理位置信息
            getAddress();
            // isServiceRunning reports true from this point on, even before startService returns.
            setServiceRunning(true);
            serviceManager = new ServiceManager(appContext, userName);
            serviceManager.startService();
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * 获取地址信息
     */
    private void getAddress(){
        
        if(appContext==null){
            return;
        }
        
        if(ShareUtil.getInstance().getShareConfig(appContext).getDevPlatform().equals(Platform.SXGD))
        {//该平台不查询地址信息
            
            return;
        }
        String area=ShareUtil.getInstance().getShareConfig(appContext).getDevAddress();
        // Only an empty stored address triggers the lookup; getAera writes its result back, so a
        // successful lookup is not repeated on later starts.
        if(TextUtils.isEmpty(area)){
            HuanNetManager.getInstance(appContext).getAera();
        }
    }
    
    /**
     * Acts only after start has created a service manager: it clears the running flag and stops
     * the service.
     */
    public void stop()
    {
        if (serviceManager != null)
        {
            setServiceRunning(false);
            serviceManager.stopService();
        }
    }
    
}
