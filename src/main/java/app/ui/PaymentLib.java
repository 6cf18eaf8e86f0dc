/*
 * Exposes two payment calls to script code under the payment namespace. canWeMakePayment validates
 * a success Function and an optional LuaTable, then asks a newly built PaymentsManager whether
 * paying is possible. getPaymentData passes request options and callbacks to the shared
 * PaymentsManager instance. execute chooses between the two by interned name and returns null for
 * every name.
 */
package app.ui;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public class PaymentLib extends JSLibrary{

    private static String[] apiNames = {"canWeMakePayment","getPaymentData"};

    private static String canWeMakePaymentApi = "canWeMakePayment";
    private static String getPaymentDataApi = "getPaymentData";

    /**
     * Returns without error when there is no activity context, and this is checked before the
     * argument count. At least two arguments are required. The error callback in the third
     * position stays null when absent, and no argument types are checked here.
     */
    private void getPaymentData2(Object[] params) {

        if(KonyMain.getActivityContext() == null) {
            KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via konyactivity is null");
            return ;
        }

        if (params == null || params.length < 2) {
            KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via invalid no of args ");
            throw new LuaError(100, "Error", "Invalid number of arguments to getPaymentData()");
        }

        Object requestOptions = null;
        Object successfunc = null;
        Object errorfunc = null;
        if (params.length > 0)
            requestOptions = params[0];
        if (params.length > 1)
            successfunc = params[1];
        if (params.length > 2)
            errorfunc = params[2];

        PaymentsManager.getInstance().getPaymentData3(requestOptions,successfunc,errorfunc);
        KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData ");
    }


    @Override
    public Object[] execute(String api, Object[] params) {

        Object[] ret = null;
        KonyApplication.getLogger().log(1, "JSPaymentsLib", " ENTER  kony.payment."+api);
        // The static name fields hold string literals, which are interned, so after intern the ==
        // comparisons match on equal text.
        String api_name = api.intern();
        if(api_name == canWeMakePaymentApi){
            canWeMakePayment2(params);
        }else if(api_name == getPaymentDataApi){
            getPaymentData2(params);
        }

        return ret;
    }

    public void canWeMakePayment2(Object[] params) {

        if (params == null || params.length < 1) {
            KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment via invalid no of args");
            throw new LuaError(100, "Error", "Invalid number of arguments to canWeMakePayment()");
        }

        Function success1func = null;
        // A first argument that is not a Function leaves success1func null and leads to LuaError
        // 101, while a missing argument already threw 100 above.
        if (params.length > 0 && params[0] instanceof Function)
            success1func = (Function) params[0];

        if(success1func == null) {
            KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment via invalid args expected funcation input");
            throw new LuaError(101, "Error", "Invalid type of arguments to canWeMakePayment()");
        }

        LuaTable readyToPayRequestdata = null;
        // The request table is optional; a second argument of any other type is passed on as null.
        if(params.length > 1 && params[1] instanceof LuaTable)
            readyToPayRequestdata = (LuaTable) params[1];
        // This builds its own PaymentsManager, whereas getPaymentData2 uses the getInstance one.
        PaymentsManager paymentsManager = new PaymentsManager();
        paymentsManager.isReadyToPay(success1func,readyToPayRequestdata);

        KonyApplication.getLogger().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment ");

    }

    @Override
    public String getNameSpace() {
        return "payment";
    }
}
