package ipc;

public abstract class TransactionConstants {
   public static final int CUSTOM_FLAG = '\u0000' | 4 << 24;
}
