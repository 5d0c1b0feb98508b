status: 500
server error