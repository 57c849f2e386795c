/*
 * Stand-in for the module library "JNI" (ETG/NWM module system library), the
 * part behind com.prinofen.util.control.TCPIP.ping. No such library exists
 * on this machine; written from this project's caller (TCPIP.java). Only
 * TCPIP's native method is here: com.zentevo.util.Jni's natives (LEDs,
 * modem, SMTP, NTP, SMS) belong to another class and are loaded on the
 * module only.
 *
 * ping(destHost, localTimeout) answers whether destHost accepts a TCP
 * connection on port 502 (the port TCPIP connects to) within localTimeout
 * seconds.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define PING_PORT "502"

static int tryConnect(const struct addrinfo *ai, int timeoutMs)
{
    struct pollfd p;
    int err = 0, r;
    socklen_t len = sizeof(err);
    int fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
    if (fd < 0)
        return 0;
    fcntl(fd, F_SETFL, fcntl(fd, F_GETFL, 0) | O_NONBLOCK);
    r = connect(fd, ai->ai_addr, ai->ai_addrlen);
    if (r < 0 && errno == EINPROGRESS) {
        p.fd = fd;
        p.events = POLLOUT;
        p.revents = 0;
        do {
            r = poll(&p, 1, timeoutMs);
        } while (r < 0 && errno == EINTR);
        if (r == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0)
            r = 0;
        else
            r = -1;
    }
    close(fd);
    return r == 0;
}

JNIEXPORT jboolean JNICALL Java_com_prinofen_util_control_TCPIP_ping
  (JNIEnv *env, jobject self, jstring destHost, jint localTimeout)
{
    struct addrinfo hints, *res = NULL, *ai;
    const char *host;
    int ok = 0;
    if (destHost == NULL)
        return JNI_FALSE;
    host = (*env)->GetStringUTFChars(env, destHost, NULL);
    if (host == NULL)
        return JNI_FALSE;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, PING_PORT, &hints, &res) == 0) {
        for (ai = res; ai != NULL && !ok; ai = ai->ai_next)
            ok = tryConnect(ai, localTimeout > 0 ? localTimeout * 1000 : 0);
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, destHost, host);
    return ok ? JNI_TRUE : JNI_FALSE;
}
