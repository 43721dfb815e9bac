/*
 * Stand-in for the card-reader SDK's PaymentController (ibox.pro.sdk.external), which no registry serves.
 * No reader and no bank: only the members the app calls, plus the blocking startPayment / reversePayment
 * for the payment dialogs. Auth is not valid and every transaction is declined, unless test code sets testApproves.
 */
package ibox.pro.sdk.external;

import android.content.Context;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import ibox.pro.sdk.external.entities.APIAuthResult;
import ibox.pro.sdk.external.entities.Account;
import ibox.pro.sdk.external.entities.TransactionItem;

public class PaymentController {

    public enum Currency { RUB }
    public enum PaymentMethod { CARD }
    public enum ReverseAction { CANCEL, RETURN }
    public enum ReaderType { P17, SOFTPOS }

    public static int MAX_EMV_RETRIES;
    public static int CONNECTION_LOST_RETRIES;
    public static int CONNECTION_LOST_TIMEOUT;
    // только тесты ставят true: тогда авторизация действительна и операции одобрены
    public static boolean testApproves = false;

    private static PaymentController instance;
    private String login;
    private ReaderType readerType;
    private String readerAddress;
    private int invoice = 0;
    private final Random random = new Random();

    public static synchronized PaymentController getInstance() {
        if (instance == null) instance = new PaymentController();
        return instance;
    }

    // настройки считывателя и его протокола: без устройства ни на что не влияют
    public static void setClientProductCode(String code) {
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void setSingleStepEMV(boolean singleStepEMV) {
    }

    public void setRepeatOnError(boolean repeatOnError) {
    }

    /**
     * Only the login is kept and the password is ignored; auth below depends on testApproves
     * alone, whereas the SDK checks these credentials with its service.
     */
    public void setCredentials(String login, String password) {
        this.login = login;
    }

    public void setReaderType(Context context, ReaderType readerType, String address) throws PaymentControllerException {
        if (readerType == ReaderType.P17 && address == null) throw new PaymentControllerException("Нет адреса терминала");
        this.readerType = readerType;
        this.readerAddress = address;
    }

    public ReaderType getReaderType() {
        return readerType;
    }

    public void setCustomReaderParams(Hashtable<String, Object> params) {
    }

    public APIAuthResult auth(Context context) throws PaymentControllerException {
        if (!testApproves) return new APIAuthResult(false, null);
        return new APIAuthResult(true, new Account("", login, "", "", ""));
    }

    public void startSoftposRegistration(RegistrationCallback callback) {
        if (testApproves) callback.onFinished(UUID.randomUUID().toString());
        else callback.onFailed("Регистрация отклонена");
    }

    public void initPaymentSession() throws PaymentControllerException {
        if (readerType == null) throw new PaymentControllerException("Терминал не настроен");
    }

    // блокирует до ответа: одобренная операция или исключение
    public TransactionItem startPayment(Context context, PaymentContext payment) throws PaymentControllerException {
        if (!testApproves) throw new PaymentControllerException("Оплата отклонена");
        return transaction(UUID.randomUUID().toString(), payment.amount, "Оплата");
    }

    public TransactionItem reversePayment(Context context, ReversePaymentContext reverse) throws PaymentControllerException {
        if (!testApproves) throw new PaymentControllerException("Возврат отклонён");
        return transaction(reverse.transactionID, reverse.returnAmount,
                reverse.action == ReverseAction.CANCEL ? "Отмена" : "Возврат");
    }

    private synchronized TransactionItem transaction(String id, double amount, String operation) {
        invoice = invoice + 1;
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
        // The approval code is a random six-digit number made locally, not one issued by the bank
        // as in a real card transaction.
        String approval = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        return new TransactionItem(id, date, readerType + " " + readerAddress, String.valueOf(invoice), approval,
                amount, operation, new TransactionItem.Card("", "****"));
    }
}
