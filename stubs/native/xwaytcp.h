/*
 * Part of the stand-ins for the XWAY network SDK (XwayJava.c) and the bus
 * card library (JNIBusx.c): no such SDK or card exists on this machine.
 * Both carry each frame to the PLC stand-in (stubs/standin/plc/PlcStandIn)
 * as XWAY over TCP, the way xway/ETYTCPIP.java and TCPIP.java frame it:
 *   MBAP header: transaction id 0, protocol id 1, length (1 + what follows
 *   the unit id), unit id 0;
 *   XWAY network header: F0, source station, source network*16+gate,
 *   destination station, destination network*16+gate;
 *   then the frame.
 * The answer comes back the same way (addresses swapped); what follows its
 * network header (and, for a routed answer, the address extensions) is the
 * answer handed back to Java. Only networks and gates below 16 (the 5-byte
 * header) are written.
 */
#ifndef XWAYTCP_H
#define XWAYTCP_H

#include <errno.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>
#include <poll.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define XWAYTCP_HOST        "127.0.0.1"
#define XWAYTCP_PORT        502
#define XWAYTCP_PROTOCOL    1
#define XWAYTCP_HDRSIZE     5
#define XWAYTCP_MAXFRAME    1100

#define XWAYTCP_ERROR       (-1)    /* connection lost or refused */
#define XWAYTCP_TIMEOUT     (-2)    /* no answer in time */
#define XWAYTCP_NACK        (-3)    /* the answer's network header says error */

/* connects to the PLC stand-in; returns the socket or -1 */
static int xwaytcp_connect(void)
{
    struct sockaddr_in sa;
    int one = 1;
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0)
        return -1;
    memset(&sa, 0, sizeof(sa));
    sa.sin_family = AF_INET;
    sa.sin_port = htons(XWAYTCP_PORT);
    inet_pton(AF_INET, XWAYTCP_HOST, &sa.sin_addr);
    if (connect(fd, (struct sockaddr *) &sa, sizeof(sa)) < 0) {
        close(fd);
        return -1;
    }
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof(one));
    return fd;
}

/* writes the 5-byte network header for a source and a destination */
static void xwaytcp_header(unsigned char *hdr, int srcStation, int srcNet, int srcGate,
                           int dstStation, int dstNet, int dstGate)
{
    hdr[0] = 0xF0;
    hdr[1] = (unsigned char) srcStation;
    hdr[2] = (unsigned char) (((srcNet & 0x0F) << 4) | (srcGate & 0x0F));
    hdr[3] = (unsigned char) dstStation;
    hdr[4] = (unsigned char) (((dstNet & 0x0F) << 4) | (dstGate & 0x0F));
}

/* sends one frame in one write; returns len or XWAYTCP_ERROR */
static int xwaytcp_send(int fd, const unsigned char *hdr, const unsigned char *data, int len)
{
    unsigned char b[7 + XWAYTCP_HDRSIZE + XWAYTCP_MAXFRAME];
    int n = 1 + XWAYTCP_HDRSIZE + len;
    int total = 7 + XWAYTCP_HDRSIZE + len, done = 0;
    if (fd < 0 || len < 0 || len > XWAYTCP_MAXFRAME)
        return XWAYTCP_ERROR;
    b[0] = 0;
    b[1] = 0;
    b[2] = 0;
    b[3] = XWAYTCP_PROTOCOL;
    b[4] = (unsigned char) (n >> 8);
    b[5] = (unsigned char) n;
    b[6] = 0;
    memcpy(b + 7, hdr, XWAYTCP_HDRSIZE);
    memcpy(b + 7 + XWAYTCP_HDRSIZE, data, len);
    while (done < total) {
        ssize_t w = send(fd, b + done, total - done, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR)
            continue;
        if (w <= 0)
            return XWAYTCP_ERROR;
        done += (int) w;
    }
    return len;
}

/* waits up to timeoutMs (0: does not wait, < 0: forever) for something to read */
static int xwaytcp_wait(int fd, int timeoutMs)
{
    struct pollfd p;
    int r;
    p.fd = fd;
    p.events = POLLIN;
    p.revents = 0;
    do {
        r = poll(&p, 1, timeoutMs);
    } while (r < 0 && errno == EINTR);
    if (r < 0)
        return XWAYTCP_ERROR;
    return r == 0 ? XWAYTCP_TIMEOUT : 0;
}

static int xwaytcp_read(int fd, unsigned char *b, int len, int timeoutMs)
{
    int done = 0;
    while (done < len) {
        ssize_t r;
        int w = xwaytcp_wait(fd, timeoutMs);
        if (w != 0)
            return w;
        r = recv(fd, b + done, len - done, 0);
        if (r < 0 && errno == EINTR)
            continue;
        if (r <= 0)
            return XWAYTCP_ERROR;
        done += (int) r;
    }
    return done;
}

/*
 * receives one answer, waiting up to timeoutMs for its start; copies what
 * follows its network header into out (at most room bytes) and returns its
 * length, or XWAYTCP_ERROR / XWAYTCP_TIMEOUT / XWAYTCP_NACK
 */
static int xwaytcp_receive(int fd, unsigned char *out, int room, int timeoutMs)
{
    unsigned char mbap[7];
    unsigned char b[XWAYTCP_MAXFRAME + 64];
    int len, r, index, last, n;
    if (fd < 0)
        return XWAYTCP_ERROR;
    r = xwaytcp_wait(fd, timeoutMs);
    if (r != 0)
        return r;
    r = xwaytcp_read(fd, mbap, 7, 5000);
    if (r < 0)
        return XWAYTCP_ERROR;
    len = ((mbap[4] << 8) | mbap[5]) - 1;
    if (len < XWAYTCP_HDRSIZE || len > (int) sizeof(b))
        return XWAYTCP_ERROR;
    r = xwaytcp_read(fd, b, len, 5000);
    if (r < 0)
        return XWAYTCP_ERROR;
    index = XWAYTCP_HDRSIZE;
    if (b[0] & 0x01) {                  /* routed: skip the address extensions */
        last = 0;
        while (!last && index < len) {
            last = b[index] & 0x08;
            index += (b[index] & 0x07) + 1;
        }
    }
    if (b[0] & 0x02)
        return XWAYTCP_NACK;
    if (index > len)
        return XWAYTCP_ERROR;
    n = len - index;
    if (n > room)
        n = room;
    memcpy(out, b + index, n);
    return n;
}

#endif
