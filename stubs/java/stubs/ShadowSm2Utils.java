// Stand-in for the native SM2 libraries behind com.solraLin.androidsm2.Sm2Utils (cryptowj, sm2,
// WGSM2soft, AndroidSM2): a Robolectric shadow whose natives do the work with Bouncy Castle. The
// connected key and certificate are kept statically, like the native library's global state.
package stubs;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.solraLin.androidsm2.Sm2Utils;

@Implements(value = Sm2Utils.class, isInAndroidSdk = false)
public class ShadowSm2Utils {
	private static final Provider BC = new BouncyCastleProvider();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static ECPrivateKeyParameters key;
	private static byte[] cert;

	/** Skips the System.loadLibrary calls. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	/** Opens the PKCS#12 file with the PIN and keeps its key and certificate: 0, else 1. */
	@Implementation
	protected int startConnect(String pin, String certPath) {
		try {
			KeyStore ks = load(certPath, pin);
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements(); ) {
				String alias = aliases.nextElement();
				if (ks.isKeyEntry(alias)) {
					key = (ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter((PrivateKey) ks.getKey(alias, pin.toCharArray()));
					cert = ks.getCertificate(alias).getEncoded();
					return 0;
				}
			}
		} catch (Exception e) {
			// a wrong PIN or a missing or broken file
		}
		return 1;
	}

	/** The 32-byte private key into priKey. */
	@Implementation
	protected int GetPriKey(byte[] priKey) {
		if (key == null) {
			return 1;
		}
		System.arraycopy(BigIntegers.asUnsignedByteArray(32, key.getD()), 0, priKey, 0, 32);
		return 0;
	}

	/** SM3withSM2 over the first iDataLen bytes, r||s (64 bytes) into pbSignData. */
	@Implementation
	protected int ECCSign(byte[] pData, int iDataLen, byte[] pbSignData) {
		if (key == null) {
			return 1;
		}
		try {
			SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
			signer.init(true, new ParametersWithRandom(key, RANDOM));
			signer.update(pData, 0, iDataLen);
			byte[] rs = signer.generateSignature();
			System.arraycopy(rs, 0, pbSignData, 0, rs.length);
			return 0;
		} catch (Exception e) {
			return 2;
		}
	}

	/** The connected certificate's DER into cert; its length, or -1 when nothing is connected. */
	@Implementation
	protected int ReadCert(int Enc, byte[] cert) {
		if (ShadowSm2Utils.cert == null || cert.length < ShadowSm2Utils.cert.length) {
			return -1;
		}
		System.arraycopy(ShadowSm2Utils.cert, 0, cert, 0, ShadowSm2Utils.cert.length);
		return ShadowSm2Utils.cert.length;
	}

	/** 0 when the r||s signature holds over the data with the certificate's public key, else 1. */
	@Implementation
	protected int ECCVerify(byte[] pbData, int iDataLen, byte[] pbSignData, int iSignDataLen, byte[] CertInfo, int iCertLen) {
		try {
			SM2Signer signer = new SM2Signer(PlainDSAEncoding.INSTANCE);
			signer.init(false, publicKey(CertInfo, iCertLen));
			signer.update(pbData, 0, iDataLen);
			return signer.verifySignature(Arrays.copyOf(pbSignData, iSignDataLen)) ? 0 : 1;
		} catch (Exception e) {
			return 2;
		}
	}

	/** SM2 to the certificate's key, C1C3C2 with C1 less its 0x04 byte: dataLen + 96 bytes. */
	@Implementation
	protected int ECCEncrypt(byte[] Cert, int certLen, byte[] data, int dataLen, byte[] pEnData) {
		try {
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			engine.init(true, new ParametersWithRandom(publicKey(Cert, certLen), RANDOM));
			byte[] c = engine.processBlock(data, 0, dataLen);
			System.arraycopy(c, 1, pEnData, 0, c.length - 1);
			return 0;
		} catch (Exception e) {
			return 2;
		}
	}

	/** Reverses ECCEncrypt with the connected key; the plain text into EnData. */
	@Implementation
	protected int ECCDecrypt(byte[] dec, int inLen, byte[] EnData) {
		if (key == null) {
			return 1;
		}
		try {
			byte[] c = new byte[inLen + 1];
			c[0] = 0x04;
			System.arraycopy(dec, 0, c, 1, inLen);
			SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
			engine.init(false, key);
			byte[] plain = engine.processBlock(c, 0, c.length);
			System.arraycopy(plain, 0, EnData, 0, plain.length);
			return 0;
		} catch (Exception e) {
			return 2;
		}
	}

	/** Rewrites the PKCS#12 file under the new PIN: 0, else 1. */
	@Implementation
	protected int ChangePin(String filepath, String oldPin, String newPin) {
		try {
			KeyStore ks = load(filepath, oldPin);
			KeyStore out = KeyStore.getInstance("PKCS12", BC);
			out.load(null, null);
			for (Enumeration<String> aliases = ks.aliases(); aliases.hasMoreElements(); ) {
				String alias = aliases.nextElement();
				if (ks.isKeyEntry(alias)) {
					out.setKeyEntry(alias, ks.getKey(alias, oldPin.toCharArray()), newPin.toCharArray(), ks.getCertificateChain(alias));
				}
			}
			try (OutputStream file = new FileOutputStream(filepath)) {
				out.store(file, newPin.toCharArray());
			}
			return 0;
		} catch (Exception e) {
			return 1;
		}
	}

	private static KeyStore load(String path, String pin) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12", BC);
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pin.toCharArray());
		}
		return ks;
	}

	/** The public key of the DER certificate at the start of der (trailing bytes ignored). */
	private static CipherParameters publicKey(byte[] der, int len) throws Exception {
		try (ASN1InputStream in = new ASN1InputStream(Arrays.copyOf(der, len))) {
			return PublicKeyFactory.createKey(Certificate.getInstance(in.readObject()).getSubjectPublicKeyInfo());
		}
	}
}
