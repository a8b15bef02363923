package com.zenbevio.secure.customize.tc58.domain;

import java.io.Serializable;

/**
 * One bound card in the wallet-init answer (WalletInit.resultList). No field is read anywhere.
 */
public class BindCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
