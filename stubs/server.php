<?php
// A small working stand-in for the app's file server (the real one is not part of this project).
// It is a router for PHP's built-in web server:  php -S 127.0.0.1:8000 stubs/server.php
// It serves the API that the app calls under /api/ and keeps its rooms, chunks and files under
// the system's temp folder (soltaren-stub), outside git.

$data = sys_get_temp_dir() . '/soltaren-stub';
foreach (['rooms', 'chunks', 'files'] as $dir) {
    if (!is_dir("$data/$dir")) mkdir("$data/$dir", 0777, true);
}

function answer(int $status, array $body): void {
    http_response_code($status);
    header('Content-Type: application/json');
    echo json_encode($body);
}

// Rooms, upload ids and file codes become file names, so only these characters are taken.
function name_ok($name): bool {
    return is_string($name) && preg_match('/^[A-Za-z0-9_-]{1,64}$/', $name) === 1;
}

function random_code(int $length): string {
    $chars = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789';
    $code = '';
    for ($i = 0; $i < $length; $i++) $code .= $chars[random_int(0, strlen($chars) - 1)];
    return $code;
}

$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
switch ($path) {
    case '/api/create_room.php':
        do { $room = random_code(8); } while (file_exists("$data/rooms/$room.json"));
        file_put_contents("$data/rooms/$room.json", '[]');
        answer(200, ['ok' => true, 'room' => $room, 'qr_url' => "http://{$_SERVER['HTTP_HOST']}/?room=$room"]);
        break;

    case '/api/upload_chunk.php':
        $id = $_POST['upload_id'] ?? null;
        $index = $_POST['chunk_index'] ?? '';
        $chunk = $_FILES['chunk'] ?? null;
        if (!name_ok($id) || !ctype_digit($index) || !$chunk || $chunk['error'] !== UPLOAD_ERR_OK) {
            answer(400, ['ok' => false, 'error' => 'bad chunk']);
            break;
        }
        if (!is_dir("$data/chunks/$id")) mkdir("$data/chunks/$id");
        move_uploaded_file($chunk['tmp_name'], "$data/chunks/$id/" . (int)$index);
        answer(200, ['ok' => true]);
        break;

    case '/api/finalize_upload.php':
        $req = json_decode(file_get_contents('php://input'), true) ?: [];
        $room = $req['room'] ?? null;
        $id = $req['upload_id'] ?? null;
        $total = (int)($req['total_chunks'] ?? 0);
        if (!name_ok($room) || !file_exists("$data/rooms/$room.json") || !name_ok($id) || $total < 1) {
            answer(400, ['ok' => false, 'error' => 'bad upload']);
            break;
        }
        do { $code = random_code(10); } while (file_exists("$data/files/$code"));
        $out = fopen("$data/files/$code", 'wb');
        $missing = null;
        for ($i = 0; $i < $total && $missing === null; $i++) {
            $part = "$data/chunks/$id/$i";
            if (is_file($part)) fwrite($out, file_get_contents($part)); else $missing = $i;
        }
        fclose($out);
        $size = filesize("$data/files/$code");
        if ($missing !== null || $size !== (int)($req['file_size'] ?? -1)) {
            unlink("$data/files/$code");
            answer(400, ['ok' => false, 'error' => $missing !== null ? "missing chunk $missing" : 'size mismatch']);
            break;
        }
        array_map('unlink', glob("$data/chunks/$id/*"));
        rmdir("$data/chunks/$id");
        $list = fopen("$data/rooms/$room.json", 'c+');
        flock($list, LOCK_EX);
        $files = json_decode(stream_get_contents($list), true) ?: [];
        $files[] = ['file_code' => $code, 'original_name' => (string)($req['file_name'] ?? 'file'), 'size' => $size];
        ftruncate($list, 0);
        rewind($list);
        fwrite($list, json_encode($files));
        fclose($list);
        answer(200, ['ok' => true, 'file_code' => $code]);
        break;

    case '/api/room_files.php':
        $room = $_GET['room'] ?? null;
        if (!name_ok($room) || !file_exists("$data/rooms/$room.json")) {
            answer(404, ['ok' => false, 'error' => 'unknown room']);
            break;
        }
        answer(200, ['ok' => true, 'files' => json_decode(file_get_contents("$data/rooms/$room.json"), true)]);
        break;

    case '/api/download.php':
        $code = $_GET['code'] ?? null;
        if (!name_ok($code) || !is_file("$data/files/$code")) {
            answer(404, ['ok' => false, 'error' => 'unknown file']);
            break;
        }
        header('Content-Type: application/octet-stream');
        header('Content-Length: ' . filesize("$data/files/$code"));
        readfile("$data/files/$code");
        break;

    default:
        answer(404, ['ok' => false, 'error' => 'not found']);
}
