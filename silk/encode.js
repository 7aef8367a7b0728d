// Encodes mono 16-bit little-endian PCM to Tencent SILK v3 with silk-wasm (run by MediaOpServiceImpl).
// Usage: node encode.js <input.pcm> <output.silk> <sampleRate>; prints the duration in milliseconds.
const { encode } = require('silk-wasm');
const fs = require('fs');

const [, , input, output, sampleRate] = process.argv;
encode(fs.readFileSync(input), Number(sampleRate))
    .then(result => {
        fs.writeFileSync(output, result.data);
        process.stdout.write(String(result.duration));
    })
    .catch(error => {
        console.error(error);
        process.exit(1);
    });
