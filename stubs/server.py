#!/usr/bin/env python3
"""Stand-in for the app's servers (flights.example, vendor.example, display.airinfo.example,
portal.airinfo.example, fids.example), reached as an HTTP proxy.

The JVM is pointed at it with its proxy settings: plain http requests arrive with absolute URIs, https
ones as CONNECT host:443, answered by ending TLS here with a certificate made at start (its SANs are
the hosts above) that the client trusts. Every answer is computed from the request and
server-data.json beside this file; POSTs are kept in memory and logged on stdout.

Usage: server.py [port]   (0, the default, takes a free port)
Prints "READY <port> <certificate path>" once it listens; stops when its standard input closes.
"""
import datetime
import http.server
import json
import os
import ssl
import struct
import subprocess
import sys
import tempfile
import threading
import urllib.parse
import zlib

HOSTS = ['flights.example', 'vendor.example', 'display.airinfo.example', 'portal.airinfo.example', 'fids.example']
DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'server-data.json')))
AIRPORTS = {a['code']: a for a in DATA['airports']}
POSTS = []


def flight_id(index, date):
    # One flight on one date: yyyyMMdd * 100 + its place in the timetable, from 1.
    return int(date.strftime('%Y%m%d')) * 100 + index + 1


def flight_type(f):
    return 'dep' if f['from'] == DATA['home'] else 'arr'


def is_international(f):
    return AIRPORTS[f['from']]['country'] != AIRPORTS[f['to']]['country']


def flight_json(index, date):
    f = DATA['flights'][index]
    return {
        'flight_id': flight_id(index, date), 'flight': f['flight'], 'flight_no': f['flight'], 'type': flight_type(f),
        'from': f['from'], 'from_city': AIRPORTS[f['from']]['city'], 'to': f['to'], 'to_city': AIRPORTS[f['to']]['city'],
        'date': date.isoformat(), 'time': f['time'], 'time1': f['time'],
        'status': f['status'], 'status_color': f['status_color'],
        'seat_status': f['seat_status'], 'seat_status_color': f['seat_status_color'], 'remarks': f['remarks'],
        'terminal': f['terminal'], 'row': f['row'], 'gate': f['gate'], 'logo': f['logo'], 'air_logo': f['logo'],
    }


def operates(f, date):
    """Whether f flies on date: on one of its weekdays, from the timetable's first day on."""
    return date.isoformat() >= DATA['first_day'] and date.weekday() in f['days']


def board(date, type=None, international=None, origin=None, destination=None):
    """The flights that operate on date, filtered, as their JSON rows, by time."""
    rows = []
    for i, f in enumerate(DATA['flights']):
        if not operates(f, date) or (type and flight_type(f) != type):
            continue
        if international is not None and is_international(f) != international:
            continue
        if origin and AIRPORTS[f['from']]['id'] != int(origin):
            continue
        if destination and AIRPORTS[f['to']]['id'] != int(destination):
            continue
        rows.append(flight_json(i, date))
    return sorted(rows, key=lambda r: r['time'])


def find_flight(id, type=None):
    """The flight that an id names, or None when no flight operates under it."""
    try:
        date = datetime.datetime.strptime(str(int(id) // 100), '%Y%m%d').date()
        index = int(id) % 100 - 1
        f = DATA['flights'][index]
    except (ValueError, IndexError):
        return None
    if index < 0 or not operates(f, date) or (type and flight_type(f) != type):
        return None
    return flight_json(index, date)


def png(name):
    """A plain placeholder logo: a 32x32 square whose colour follows the name."""
    rgb = bytes(zlib.crc32(name.encode()).to_bytes(4, 'big')[:3])
    raw = b''.join(b'\0' + rgb * 32 for _ in range(32))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 32, 32, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def date_of(parts):
    return datetime.date(int(parts[0]), int(parts[1]), int(parts[2]))


def route(method, host, path, query, headers, body):
    """Returns (status, content type, body) for one request."""
    parts = [p for p in path.split('/') if p]
    if parts[:2] == ['uploads', 'carriers'] and len(parts) == 3:
        return 200, 'image/png', png(parts[2])
    if host == 'vendor.example' and path == '/app-privacy-policy.txt':
        return 200, 'text/plain; charset=utf-8', DATA['privacy_policy']
    if host == 'display.airinfo.example' and path == '/api/proxy/aviation-edge.com/flights':
        live = DATA['live'].get(query.get('flightIata', [''])[0])
        if not live:
            return 200, 'application/json', []
        return 200, 'application/json', [{
            'geography': {'latitude': live['lat'], 'longitude': live['lng']},
            'departure': {'iataCode': live['from']}, 'arrival': {'iataCode': live['to']}}]
    if host == 'portal.airinfo.example' and parts[:3] == ['api', 'airport_cities', 'iata_code'] and len(parts) == 4:
        airport = AIRPORTS.get(parts[3].upper())
        return (200, 'application/json', airport) if airport else (404, 'application/json', {'error': 'unknown airport'})
    if host != 'flights.example' or parts[:1] != ['api']:
        return 404, 'application/json', {'error': 'not found'}
    api = parts[1:]
    if method == 'POST':
        params = {k: v[0] for k, v in urllib.parse.parse_qs(body.decode('utf-8'), keep_blank_values=True).items()}
        POSTS.append({'path': path, 'params': params})
        print('POST ' + path + ' ' + json.dumps(params), flush=True)
        return 200, 'application/json', {'status': 'ok'}
    try:
        if not api:
            token = headers.get('Authorization', '').replace('Bearer ', '', 1)
            user = DATA['users'].get(token)
            return (200, 'application/json', user) if user else (401, 'application/json', {'error': 'unknown token'})
        if api == ['formData', 'locations']:
            return 200, 'application/json', [{'id': a['id'], 'name': a['city'] + ' (' + a['code'] + ')'} for a in DATA['airports']]
        if api[0] == 'flights':
            if api[1:] == ['all', 'live']:
                return 200, 'application/json', board(datetime.date.today())
            if len(api) == 3:
                flight = find_flight(api[2], api[1])
                return (200, 'application/json', flight) if flight else (404, 'application/json', {'error': 'unknown flight'})
            if api[2] == 'all' and api[3] == 'int':
                return 200, 'application/json', board(date_of(api[4:7]), api[1], True)
            if api[2] == 'all':
                return 200, 'application/json', board(date_of(api[3:6]), api[1], False,
                                                      query.get('origin', [None])[0], query.get('destination', [None])[0])
        if api[:4] == ['flight', 'minimal', 'dep', 'all'] and len(api) == 8:
            rows = board(date_of(api[5:8]), 'dep')
            return 200, 'application/json', [{k: r[k] for k in ('flight_id', 'flight_no', 'date', 'time1')} for r in rows]
        if api[0] == 'flight' and len(api) == 3:
            flight = find_flight(api[2], api[1])
            return (200, 'application/json', flight) if flight else (404, 'application/json', {'error': 'unknown flight'})
        if api[0] == 'flight-notification' and len(api) == 2:
            flight = find_flight(api[1])
            if not flight:
                return 404, 'application/json', {'error': 'unknown flight'}
            return 200, 'application/json', DATA['notifications'].get(flight['flight'], [])
    except (IndexError, ValueError):
        return 400, 'application/json', {'error': 'bad request'}
    return 404, 'application/json', {'error': 'not found'}


class Handler(http.server.BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    tls_host = None

    def do_CONNECT(self):
        host = self.path.split(':')[0]
        self.send_response(200, 'Connection Established')
        self.end_headers()
        conn = self.server.tls.wrap_socket(self.connection, server_side=True)
        inner = type('TlsHandler', (Handler,), {'tls_host': host})
        inner(conn, self.client_address, self.server)
        self.close_connection = True

    def answer(self):
        url = urllib.parse.urlsplit(self.path)
        host = self.tls_host or url.hostname or self.headers.get('Host', '').split(':')[0]
        body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        status, kind, payload = route(self.command, host, url.path, urllib.parse.parse_qs(url.query), self.headers, body)
        data = payload if isinstance(payload, bytes) else (
            payload.encode('utf-8') if isinstance(payload, str) else json.dumps(payload).encode('utf-8'))
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_PATCH = answer

    def log_message(self, format, *args):
        sys.stderr.write((self.tls_host or '') + ' ' + (format % args) + '\n')


def certificate(folder):
    cert, key = os.path.join(folder, 'cert.pem'), os.path.join(folder, 'key.pem')
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30', '-keyout', key,
                    '-out', cert, '-subj', '/CN=' + HOSTS[0],
                    '-addext', 'subjectAltName=' + ','.join('DNS:' + h for h in HOSTS)],
                   check=True, capture_output=True)
    return cert, key


def main():
    folder = tempfile.mkdtemp(prefix='stub-server-')
    cert, key = certificate(folder)
    server = http.server.ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    server.daemon_threads = True
    server.tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    server.tls.load_cert_chain(cert, key)
    print('READY %d %s' % (server.server_address[1], cert), flush=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    sys.stdin.read()
    os._exit(0)


if __name__ == '__main__':
    main()
